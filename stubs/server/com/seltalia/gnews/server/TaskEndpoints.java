// Part of the backend stand-in (see BackendStandIn): Tasks tab, sign-in, turntable (issue 10).
package com.seltalia.gnews.server;

final class TaskEndpoints {

    TaskEndpoints(BackendStandIn server) {
    }
}
