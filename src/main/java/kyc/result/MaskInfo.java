package kyc.result;

import k6.a_2;
import k6.c_2;

public class MaskInfo {

	@c_2("masked")
	@a_2
	public String masked;

	public String getMasked()
	{
		return this.masked;
	}
}
