/*
 * Gson target holding a single masked value, kept as a string, with a getter.
 */
package kyc.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MaskInfo {

	@SerializedName("masked")
	@Expose
	public String masked;

	public String getMasked()
	{
		return this.masked;
	}
}
