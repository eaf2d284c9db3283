/*
 * Category grid page: a PicFragment whose constructor sets its listing path.
 */
package com.bralerix.facedesign.fragment.classes;

import com.bralerix.facedesign.fragment.PicFragment;

public class KaFragment extends PicFragment {

    public KaFragment() {
        path = "https://sj.enterdesk.com/ka/";
    }
}
