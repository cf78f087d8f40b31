package com.taltavik.newgameproject.views;

/**
 * Receives the answer of a request sent to a server.
 */
public interface NetworkResponseListener {

    void onResponse(String response);
}
