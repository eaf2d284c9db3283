/*
 * Category grid page: a PicFragment whose constructor sets its listing path.
 */
package com.bralerix.facedesign.fragment.classes;

import com.bralerix.facedesign.fragment.PicFragment;

public class MhFragment extends PicFragment {

    public MhFragment() {
        path = "https://sj.enterdesk.com/mh/";
    }
}
