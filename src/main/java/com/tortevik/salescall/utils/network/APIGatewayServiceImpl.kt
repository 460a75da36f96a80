/*
 * Holds one APIGatewayService, created lazily on first access.
 */
package com.tortevik.salescall.utils.network

class APIGatewayServiceImpl {

    companion object {
        val apiGatewayService: APIGatewayService by lazy { APIGatewayService.create() }
    }
}
