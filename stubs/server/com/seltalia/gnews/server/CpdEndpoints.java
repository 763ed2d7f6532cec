// Part of the backend stand-in (see BackendStandIn): CPD tasks (issue 11): the CPD grid, use-app history and the partner's API (plain JSON).
package com.seltalia.gnews.server;

final class CpdEndpoints {

    CpdEndpoints(BackendStandIn server) {
    }
}
