// Stand-in for the closed GroMore SDK (com.bytedance.msdk): the reward handed to onRewardVerify.
package com.bytedance.msdk.api.reward;

public class RewardItem {
}
