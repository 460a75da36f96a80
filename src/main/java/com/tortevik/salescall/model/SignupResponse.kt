/*
 * Carries the code, status and message of a signup reply, all as non-null strings.
 */
package com.tortevik.salescall.model

data class SignupResponse (
	val code: String,
	val status: String,
	val message: String
)
