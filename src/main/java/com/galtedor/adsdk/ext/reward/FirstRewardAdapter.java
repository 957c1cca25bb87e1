/*
 * A reward network slot that fails every load with 100162.
 */
package com.galtedor.adsdk.ext.reward;

class FirstRewardAdapter extends UnavailableRewardAdapter {
}
