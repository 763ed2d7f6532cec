// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): a reward task offered by
// the SDK.
package com.tz.sdk.coral.task;

public class RewardTask {
}
