// Stand-in for the Easemob chat SDK's EMEventListener: receives the chat service's events.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
