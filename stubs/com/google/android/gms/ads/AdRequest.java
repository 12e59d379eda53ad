// Stand-in for the ads SDK's AdRequest (no registry here serves the SDK): nothing is fetched, so a
// request needs to hold nothing.
package com.google.android.gms.ads;

public class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder
	{
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
