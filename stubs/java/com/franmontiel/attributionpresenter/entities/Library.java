/* Stand-in for the attribution presenter library (not served): the libraries the app credits. */
package com.franmontiel.attributionpresenter.entities;

import java.util.Collections;

public enum Library {
    EVENT_BUS("EventBus", "Copyright (C) 2012-2017 Markus Junginger, greenrobot", License.APACHE, "https://github.com/greenrobot/EventBus"),
    AUDIO_TAGGER("Jaudiotagger", "Copyright (C) Paul Taylor", License.LGPL, "http://www.jthink.net/jaudiotagger/"),
    RIPPLE_BG("RippleBackground", "Copyright (C) 2014 skyfishjy", License.MIT, "https://github.com/skyfishjy/android-ripple-background"),
    IMAGE_LOADER("Universal Image Loader", "Copyright 2011-2015 Sergey Tarasevich", License.APACHE, "https://github.com/nostra13/Android-Universal-Image-Loader"),
    COMMON_IO("Apache Commons IO", "Copyright The Apache Software Foundation", License.APACHE, "https://commons.apache.org/proper/commons-io/"),
    SIDING_LAYER("SlidingLayer", "Copyright 2013 Wunderkinder GmbH", License.APACHE, "https://github.com/6wunderkinder/android-sliding-layer-lib"),
    SHOWCASE_VIEW("MaterialShowcaseView", "Copyright 2015 Dean Wild", License.APACHE, "https://github.com/deano2390/MaterialShowcaseView"),
    PERMISSION("EasyPermissions", "Copyright 2017 Google", License.APACHE, "https://github.com/googlesamples/easypermissions"),
    RINGDROID("Ringdroid", "Copyright (C) 2008 Google Inc.", License.APACHE, "https://github.com/google/ringdroid"),
    RIPPLE("Material Ripple Layout", "Copyright 2015 Balys Valentukevicius", License.APACHE, "https://github.com/balysv/material-ripple"),
    LIBMP3LAME("LAME", "Copyright (C) 1999-2017 The LAME Project", License.LGPL, "http://lame.sourceforge.net/"),
    ANDROID("Android Open Source Project", "Copyright (C) The Android Open Source Project", License.APACHE, "https://source.android.com/");

    public final Attribution attribution;

    Library(String name, String copyright, License license, String website) {
        attribution = new Attribution(name, Collections.singletonList(copyright), Collections.singletonList(license.name), website, null);
    }
}
