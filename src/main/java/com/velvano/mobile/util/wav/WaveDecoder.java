package com.velvano.mobile.util.wav;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class WaveDecoder
{	
	public abstract boolean isValid();
	public abstract boolean decode(DataOutputStream outputStream) throws IOException;
}
