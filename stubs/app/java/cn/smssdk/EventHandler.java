// Stand-in for the MobTech SMS SDK's cn.smssdk.EventHandler (not served here):
// the callback that SMSSDK hands its events to.
package cn.smssdk;

public class EventHandler {

    /**
     * Called after an SMSSDK event (event: SMSSDK.EVENT_*, result: SMSSDK.RESULT_*). Subclasses
     * override it; the base class has nothing to do with the event.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
