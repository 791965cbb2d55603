/*
 * Stores the client, method and arguments given to init, then subscribe keeps the callback and
 * passes all three to the client's enqueue, so init must run before subscribe.
 */
package com.obbedex.services.external.hex;

public class NetRequest<T> {

    private NetMethod method;
    private ResultCallback2 callback;

    private Object[] args;

    private HttpApiClient netServer;

    public ResultCallback2 getCallback() {
        return callback;
    }

    public void init(HttpApiClient netServer, NetMethod method, Object[] args) {
        this.netServer = netServer;
        this.method = method;
        this.args = args;
    }

    public void subscribe(ResultCallback2 callback) {
        this.callback = callback;
        netServer.enqueue(method, callback, args);
    }
}
