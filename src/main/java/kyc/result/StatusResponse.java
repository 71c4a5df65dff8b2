package kyc.result;

import k6.c_2;

public class StatusResponse {

	@c_2("msg")
	public String msg;

	@c_2("result")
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
