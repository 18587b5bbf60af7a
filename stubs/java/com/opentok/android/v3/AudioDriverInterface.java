/* Stand-in for OpenTok's native video core (see Session): the audio driver type its wrapper implements. */
package com.opentok.android.v3;

public interface AudioDriverInterface {
}
