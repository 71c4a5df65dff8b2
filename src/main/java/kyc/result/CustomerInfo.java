package kyc.result;

import org.json.JSONObject;

import k6.a_2;
import k6.c_2;

public class CustomerInfo {
	@a_2
	@c_2("customer_id")
	public String customerId;

	@a_2
	@c_2("card_id")
	public String cardId;

	@a_2
	@c_2("passport_id")
	public String passportId;

	@a_2
	@c_2("driver_license_id")
	public String driverLicenseId;

	@a_2
	@c_2("military_id")
	public String militaryId;

	@a_2
	@c_2("police_id")
	public String policeId;

	@a_2
	@c_2("other_id")
	public String otherId;

	@a_2
	@c_2("fullname")
	public String fullname;

	@a_2
	@c_2("dob")
	public String dob;

	@a_2
	@c_2("gender")
	public String gender;

	@a_2
	@c_2("address")
	public String address;

	@a_2
	@c_2("hometown")
	public String hometown;

	@a_2
	@c_2("nationality")
	public String nationality;

	@a_2
	@c_2("ipfs")
	public String ipfs;

	@a_2
	@c_2("title")
	public String title;

	@a_2
	@c_2("other_type")
	public String otherType;

	@a_2
	@c_2("extra_info")
	public DocumentHashes extraInfo;

	// CardValid info
	public transient boolean cardValid = false;

	// liveness check
	public transient boolean livenessPassed = false;

	public transient boolean completed = false;

	// face matched check
	public transient boolean faceMatched = false;

	public boolean isCardValid() {
		return cardValid;
	}

	public boolean isLivenessPassed() {
		return livenessPassed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isFaceMatched() {
		return faceMatched;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setCardValid(boolean cardValid) {
		this.cardValid = cardValid;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public void setDriverLicenseId(String driverLicenseId) {
		this.driverLicenseId = driverLicenseId;
	}

	public void setExtraInfo(DocumentHashes extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public void setIpfs(String ipfs) {
		this.ipfs = ipfs;
	}

	public void setLivenessPassed(boolean livenessPassed) {
		this.livenessPassed = livenessPassed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setMilitaryId(String militaryId) {
		this.militaryId = militaryId;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setFaceMatched(boolean faceMatched) {
		this.faceMatched = faceMatched;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();

		try {
			jo.put("customer_id", this.customerId == null ? JSONObject.NULL : this.customerId);
			jo.put("card_id", this.cardId == null ? JSONObject.NULL : this.cardId);
			jo.put("passport_id", this.passportId == null ? JSONObject.NULL : this.passportId);
			jo.put("driver_license_id", this.driverLicenseId == null ? JSONObject.NULL : this.driverLicenseId);
			jo.put("military_id", this.militaryId == null ? JSONObject.NULL : this.militaryId);
			jo.put("police_id", this.policeId == null ? JSONObject.NULL : this.policeId);
			jo.put("other_id", this.otherId == null ? JSONObject.NULL : this.otherId);
			jo.put("fullname", this.fullname == null ? JSONObject.NULL : this.fullname);
			jo.put("dob", this.dob == null ? JSONObject.NULL : this.dob);
			jo.put("gender", this.gender == null ? JSONObject.NULL : this.gender);
			jo.put("address", this
				.address == null ? JSONObject.NULL : this.address);
			jo.put("hometown", this.hometown == null ? JSONObject.NULL : this.hometown);
			jo.put("nationality", this.nationality == null ? JSONObject.NULL : this.nationality);
			jo.put("ipfs", this.ipfs == null ? JSONObject.NULL : this.ipfs);
			jo.put("title", this.title == null ? JSONObject.NULL : this.title);
			jo.put("other_type", this.otherType == null ? JSONObject.NULL : this.otherType);
			jo.put("extra_info", this.extraInfo == null ? JSONObject.NULL : this.extraInfo.toJson());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jo;
	}
}
