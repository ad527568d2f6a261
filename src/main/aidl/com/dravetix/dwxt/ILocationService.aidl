package com.dravetix.dwxt;

import com.dravetix.dwxt.ILocationServiceCallback;

interface ILocationService {
    void registerCallback(ILocationServiceCallback callback);
}
