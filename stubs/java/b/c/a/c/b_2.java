/* Stand-in for the attribution presenter library (not served): the libraries the app credits. */
package b.c.a.c;

import java.util.Collections;

public enum b_2 {
    EVENT_BUS("EventBus", "Copyright (C) 2012-2017 Markus Junginger, greenrobot", c_2.APACHE, "https://github.com/greenrobot/EventBus"),
    AUDIO_TAGGER("Jaudiotagger", "Copyright (C) Paul Taylor", c_2.LGPL, "http://www.jthink.net/jaudiotagger/"),
    RIPPLE_BG("RippleBackground", "Copyright (C) 2014 skyfishjy", c_2.MIT, "https://github.com/skyfishjy/android-ripple-background"),
    IMAGE_LOADER("Universal Image Loader", "Copyright 2011-2015 Sergey Tarasevich", c_2.APACHE, "https://github.com/nostra13/Android-Universal-Image-Loader"),
    COMMON_IO("Apache Commons IO", "Copyright The Apache Software Foundation", c_2.APACHE, "https://commons.apache.org/proper/commons-io/"),
    SIDING_LAYER("SlidingLayer", "Copyright 2013 Wunderkinder GmbH", c_2.APACHE, "https://github.com/6wunderkinder/android-sliding-layer-lib"),
    SHOWCASE_VIEW("MaterialShowcaseView", "Copyright 2015 Dean Wild", c_2.APACHE, "https://github.com/deano2390/MaterialShowcaseView"),
    PERMISSION("EasyPermissions", "Copyright 2017 Google", c_2.APACHE, "https://github.com/googlesamples/easypermissions"),
    RINGDROID("Ringdroid", "Copyright (C) 2008 Google Inc.", c_2.APACHE, "https://github.com/google/ringdroid"),
    RIPPLE("Material Ripple Layout", "Copyright 2015 Balys Valentukevicius", c_2.APACHE, "https://github.com/balysv/material-ripple"),
    LIBMP3LAME("LAME", "Copyright (C) 1999-2017 The LAME Project", c_2.LGPL, "http://lame.sourceforge.net/"),
    ANDROID("Android Open Source Project", "Copyright (C) The Android Open Source Project", c_2.APACHE, "https://source.android.com/");

    public final a_2 a;

    b_2(String name, String copyright, c_2 license, String website) {
        a = new a_2(name, Collections.singletonList(copyright), Collections.singletonList(license.a), website, null);
    }
}
