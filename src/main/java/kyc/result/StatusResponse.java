/*
 * Gson target holding a status reply's msg and result strings, each read through a getter.
 */
package kyc.result;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

	@SerializedName("msg")
	public String msg;

	@SerializedName("result")
	public String result;

	public String getMsg()
	{
		return this.msg;
	}

	public String getResult()
	{
		return this.result;
	}

}
