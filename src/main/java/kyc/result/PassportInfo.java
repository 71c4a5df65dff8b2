/*
 * Gson target for passport reading results: identity fields, birth place, passport number, name
 * and birth-day scores and an expiry warning, returned through getters.
 */
package kyc.result;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PassportInfo {
	@SerializedName("id")
	public String id;

	@SerializedName("birth_day")
	public String birthDay;

	@SerializedName("name")
	public String name;

	@SerializedName("nationality")
	public String nationality;

	@SerializedName("gender")
	public String gender;

	@SerializedName("birth_place")
	public String birthPlace;

	/**
	 * Separate from id; getPassportNumber returns this one.
	 */
	@SerializedName("passport_no")
	public String passportNo;

	@SerializedName("warning_msg")
	public List<String> warningMsg;

	/**
	 * Float scores stay 0 when their key is missing, while idProbs is a String.
	 */
	@Expose
	@SerializedName("name_prob")
	public float nameProb;

	@Expose
	@SerializedName("id_probs")
	public String idProbs;

	@Expose
	@SerializedName("birth_day_prob")
	public float birthDayProb;

	@Expose
	@SerializedName("expire_warning")
	public String expireWarning;

	public float getBirthDayProb() {
		return birthDayProb;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public String getExpireWarning() {
		return expireWarning;
	}

	public String getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public String getIdProbs() {
		return idProbs;
	}

	public String getName() {
		return name;
	}

	public float getNameProb() {
		return nameProb;
	}

	public String getNationality() {
		return nationality;
	}

	public String getPassportNumber() {
		return passportNo;
	}

	public List<String> getWarningMsg() {
		return warningMsg;
	}

}
