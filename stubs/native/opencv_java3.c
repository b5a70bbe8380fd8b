/*
 * Stand-in for libopencv_java3, OpenCV's Java build, which IdCaptureActivity loads beside the
 * document finder. No Java class of this project calls into OpenCV (it declares none of its native
 * methods), and the served OpenCV Java builds ship their library under a versioned name, so the
 * library is only loaded here: it is empty under that name.
 */
