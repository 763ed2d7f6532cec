// Part of the backend stand-in (see BackendStandIn): Rewards and ads (issue 8): reward claims, ad reports, installed apps.
package com.seltalia.gnews.server;

final class RewardEndpoints {

    RewardEndpoints(BackendStandIn server) {
    }
}
