/*
 * Gives the abstract ConnectivityInterceptor a concrete type so the client builder can instantiate
 * it.
 */
package app.network;

import app.network.interceptor.ConnectivityInterceptor;

public class DefaultConnectivityInterceptor extends ConnectivityInterceptor {
}
