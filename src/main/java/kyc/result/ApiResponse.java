/*
 * Generic reply envelope filled by Gson: message, errors, server version, log id and a payload
 * whose type is the Data parameter.
 */
package kyc.result;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse<Data> {
	@SerializedName("message")
	public String message;

	@SerializedName("errors")
	@Expose
	public List<String> errors;

	@SerializedName("server_version")
	@Expose
	public String serverVersion;

	@SerializedName("logID")
	public String logId;

	@SerializedName("object")
	public Data object;

	public List<String> getErrors()
	{
		return this.errors;
	}

	public String getLogId()
	{
		return this.logId;
	}

	public String getMessage()
	{
		return this.message;
	}

	public Data getObject()
	{
		return this.object;
	}

	public String getVersion()
	{
		return this.serverVersion;
	}
}
