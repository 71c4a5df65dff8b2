package kyc.result;

import k6.a_2;
import k6.c_2;

public class ValidationFlags {

	@a_2
	@c_2("sampe_type_card")
	public boolean sampeTypeCard;

	@a_2
	@c_2("expire_card")
	public boolean expireCard;

	@a_2
	@c_2("version_server")
	public String versionServer;

	@a_2
	@c_2("masked_face")
	public boolean maskedFace;

	@a_2
	@c_2("liveness_card")
	public boolean livenessCard;

	@a_2
	@c_2("liveness_face")
	public boolean livenessFace;

	@a_2
	@c_2("number_card_valid")
	public boolean numberCardValid;

	@a_2
	@c_2("show_ocr_success")
	public boolean showOcrSuccess;

	@a_2
	@c_2("show_sampe_type")
	public boolean showSampeType;

	public void setExpireCard(boolean expireCard) {
		this.expireCard = expireCard;
	}

	public void setLivenessCard(boolean livenessCard) {
		this.livenessCard = livenessCard;
	}

	public void setLivenessFace(boolean livenessFace) {
		this.livenessFace = livenessFace;
	}

	public void setMaskedFace(boolean maskedFace) {
		this.maskedFace = maskedFace;
	}

	public void setNumberCardValid(boolean numberCardValid) {
		this.numberCardValid = numberCardValid;
	}

	public void setSampeTypeCard(boolean sampeTypeCard) {
		this.sampeTypeCard = sampeTypeCard;
	}

	public void setShowOcrSuccess(boolean showOcrSuccess) {
		this.showOcrSuccess = showOcrSuccess;
	}

	public void setShowSampeType(boolean showSampeType) {
		this.showSampeType = showSampeType;
	}

	public void setVersionServer(String versionServer) {
		this.versionServer = versionServer;
	}
}
