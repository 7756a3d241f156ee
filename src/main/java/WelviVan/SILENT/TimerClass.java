/*
 * A one-shot timer on an Android Handler: sleep posts a delayed message, whose handling sets a
 * flag that bGetTimer reports once, then clears along with bSet.
 */
package WelviVan.SILENT;

import android.os.Handler;
import android.os.Message;

class TimerClass extends Handler {

    private boolean bTimer = false;
    /**
     * Static, so every instance reads and writes this one flag.
     */
    private static boolean bSet;

    @Override
    public void handleMessage (Message msg) {
        bTimer = true;
        removeMessages(0);
    }

    public boolean bGetChk(){
        return bSet;
    }

    public void bSetChk(boolean b_set){
        bSet = b_set;
    }

    public boolean bGetTimer(){
        // Reading clears both flags, so each expiry returns true only once.
        if(bTimer){
            bSet = false;
            bTimer = false;
            return true;
        }
        else {
            return false;
        }
    }

    public void sleep(long delayMillis){
        bSet = true;
        sendMessageDelayed(obtainMessage(0), delayMillis);
    }
}
