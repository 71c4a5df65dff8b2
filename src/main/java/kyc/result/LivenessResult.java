package kyc.result;

import k6.a_2;
import k6.c_2;

public class LivenessResult {
	@a_2
	@c_2("liveness_msg")
	public String livenessMsg;

	@a_2
	@c_2("liveness")
	public String liveness;

	@a_2
	@c_2("is_eye_open")
	public String eyeOpen;

	@a_2
	@c_2("face_swapping")
	public boolean faceSwapping;

	@a_2
	@c_2("fake_liveness")
	public boolean fakeLiveness;

	@a_2
	@c_2("blur_face")
	public String blurFace;

	public String getBlurFace()
	{
		return this.blurFace;
	}

	public String getEyeOpen()
	{
		return this.eyeOpen;
	}

	public String getLiveness()
	{
		return this.liveness;
	}

	public String getLivenessMsg()
	{
		return this.livenessMsg;
	}

	public boolean isFaceSwapping()
	{
		return this.faceSwapping;
	}

	public boolean isFakeLiveness()
	{
		return this.fakeLiveness;
	}
}
