// Part of the backend stand-in (see BackendStandIn): The in-app task SDK's server (issue 12, sdk/*, plain JSON).
package com.seltalia.gnews.server;

final class SdkEndpoints {

    SdkEndpoints(BackendStandIn server) {
    }
}
