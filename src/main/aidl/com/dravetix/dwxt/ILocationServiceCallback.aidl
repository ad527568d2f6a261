package com.dravetix.dwxt;

interface ILocationServiceCallback {
    void requestLocation();
}
