package kyc.result;

import java.util.List;

import k6.a_2;
import k6.c_2;

public class ApiResponse<Data> {
	@c_2("message")
	public String message;

	@c_2("errors")
	@a_2
	public List<String> errors;

	@c_2("server_version")
	@a_2
	public String serverVersion;

	@c_2("logID")
	public String logId;

	@c_2("object")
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

	public String getServerVersion()
	{
		return this.serverVersion;
	}
}
