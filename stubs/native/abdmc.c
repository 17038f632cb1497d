/* Stand-in for the native abdmc library that FfCmd loads beside abffmpeg: FfCmd calls nothing in it. */
typedef int abdmc_empty;
