// Stand-in for the image slider library, which no registry serves: how a slide's image is scaled.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    FIT
}
