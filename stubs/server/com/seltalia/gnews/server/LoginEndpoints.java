// Part of the backend stand-in (see BackendStandIn): Login and account (issue 6): mobile codes and login, bindings, feedback.
package com.seltalia.gnews.server;

final class LoginEndpoints {

    LoginEndpoints(BackendStandIn server) {
    }
}
