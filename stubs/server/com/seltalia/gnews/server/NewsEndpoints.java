// Part of the backend stand-in (see BackendStandIn): News and video (issue 7): article and video reward state.
package com.seltalia.gnews.server;

final class NewsEndpoints {

    NewsEndpoints(BackendStandIn server) {
    }
}
