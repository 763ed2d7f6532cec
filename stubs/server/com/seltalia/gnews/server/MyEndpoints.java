// Part of the backend stand-in (see BackendStandIn): My tab, daily pages, records and withdrawal (issue 9).
package com.seltalia.gnews.server;

final class MyEndpoints {

    MyEndpoints(BackendStandIn server) {
    }
}
