package kyc.result;

import java.util.List;

import k6.a_2;
import k6.c_2;

public class PassportInfo {
	@c_2("id")
	public String id;

	@c_2("birth_day")
	public String birthDay;

	@c_2("name")
	public String name;

	@c_2("nationality")
	public String nationality;

	@c_2("gender")
	public String gender;

	@c_2("birth_place")
	public String birthPlace;

	@c_2("passport_no")
	public String passportNo;

	@c_2("warning_msg")
	public List<String> warningMsg;

	@a_2
	@c_2("name_prob")
	public float nameProb;

	@a_2
	@c_2("id_probs")
	public String idProbs;

	@a_2
	@c_2("birth_day_prob")
	public float birthDayProb;

	@a_2
	@c_2("expire_warning")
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

	public String getPassportNo() {
		return passportNo;
	}

	public List<String> getWarningMsg() {
		return warningMsg;
	}

}
