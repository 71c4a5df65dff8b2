package kyc.result;

import java.util.List;

import k6.a_2;
import k6.c_2;

public class FaceIdResult {

	@a_2
	@c_2("gender")
	public String gender;

	@a_2
	@c_2("id")
	public String id;

	@a_2
	@c_2("id_probs")
	public String idProbs;

	@a_2
	@c_2("recent_location")
	public String recentLocation;

	@a_2
	@c_2("birth_day")
	public String birthDay;

	@a_2
	@c_2("nationality")
	public String nationality;

	@a_2
	@c_2("name")
	public String name;

	@c_2("warning_msg")
	public List<String> warningMsg;

	@a_2
	@c_2("name_prob")
	public float nameProb;

	@a_2
	@c_2("birth_day_prob")
	public float birthDayProb;

	@a_2
	@c_2("recent_location_prob")
	public float recentLocationProb;

	@a_2
	@c_2("expire_warning")
	public String expireWarning;

	public String getBirthDay()
	{
		return this.birthDay;
	}

	public float getBirthDayProb()
	{
		return this.birthDayProb;
	}

	public String getExpireWarning()
	{
		return this.expireWarning;
	}

	public String getGender()
	{
		return this.gender;
	}

	public String getId()
	{
		return this.id;
	}

	public String getIdProbs()
	{
		return this.idProbs;
	}

	public String getName()
	{
		return this.name;
	}

	public float getNameProb()
	{
		return this.nameProb;
	}

	public String getNationality()
	{
		return this.nationality;
	}

	public String getRecentLocation()
	{
		return this.recentLocation;
	}

	public float getRecentLocationProb()
	{
		return this.recentLocationProb;
	}

	public List<String> getWarningMsg()
	{
		return this.warningMsg;
	}
}
