package br.com.quavirex.library.basefragments;

import android.os.Bundle;

/**
 * Holds only callback interfaces. Each one's single method receives a Bundle describing the
 * request.
 */
public class BaseFragmentInterface {

//	Callback asking the container activity to refresh.
    public interface OnRequestActivityRefresh {
        public void onRequest(Bundle data);
    }
    
//	Callback asking the container activity to refresh and remove the fragment.
    public interface OnRequestKillFragmentandActivityRefresh {
        public void onRequest(Bundle data);
    }
    
//	Callback asking the container activity for a purchase.
    public interface OnRequestPurchase {
        public void onRequest(Bundle data);
    }
}
