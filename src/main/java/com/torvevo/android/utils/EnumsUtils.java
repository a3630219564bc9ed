/*
 * Parses a server JSON object of option lists and text values, persists each entry through
 * PrefsUtils into the shared Hawk store, and serves it back from there. The JSON constructor saves
 * everything during construction. The context-only constructor saves nothing and is enough for
 * reading, because every getter reads the store rather than the instance fields. Entries are
 * stored under the same names as their JSON keys, so any instance sees the latest save made by any
 * other instance.
 */
package com.torvevo.android.utils;

import android.content.Context;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnumsUtils {

    Context context;
    JSONObject jsonObject;
    /**
     * These fields hold the last values passed to this instance's setters; the getters ignore them
     * and read the store.
     */
    JSONArray complexion, drinks, religion, prays, bodytype,
            converToIslam, foods, maritalStatus, accountType, ethnicity, gender, onbehalf,education,profession,  hasChildren, religiosity, marriagePlan,hijab;

    String licences;
    String contactus;
    String safetytips;
    String termsofservices;
    String privacypolicy;
    JSONArray smokes;
    String howto;
    String eula;
    JSONArray profileType;
    PrefsUtils prefsUtils;

    /**
     * source is only written to the log. The object is saved at once, so if a required key is
     * missing, JSONException leaves the constructor after the earlier keys have already been
     * saved.
     */
    public EnumsUtils(JSONObject obj, Context context, String source) throws JSONException {
        jsonObject = obj;
        this.context = context;
        prefsUtils = new PrefsUtils(context);
        Log.e("enumsource", source);
        saveEnums(obj);
    }

    /**
     * Builds a reader that saves nothing; PrefsUtils still initializes Hawk if no instance has
     * done so yet.
     */
    public EnumsUtils(Context context) {
        this.context = context;
        prefsUtils = new PrefsUtils(context);
    }

    /**
     * The twelve keys from profileType to onbehalf are required: getJSONArray throws JSONException
     * when one is absent or is not an array, and saves made before it stay in the store. Every
     * later key is guarded by has(), so an absent key keeps whatever value the store already held.
     */
    private void saveEnums(JSONObject obj) throws JSONException {
        Log.e("ENUMS", obj.toString());
        setProfileType(obj.getJSONArray("profileType"));
        setComplexion(obj.getJSONArray("complexion"));
        setDrinks(obj.getJSONArray("drinks"));
        setReligion(obj.getJSONArray("religion"));
        setBodytype(obj.getJSONArray("bodytype"));
        setPrays(obj.getJSONArray("prays"));
        setFoods(obj.getJSONArray("foods"));
        setMaritalStatus(obj.getJSONArray("maritalStatus"));
        setAccountType(obj.getJSONArray("accountType"));
        setEthnicity(obj.getJSONArray("ethnicity"));
        setGender(obj.getJSONArray("gender"));
        setOnbehalf(obj.getJSONArray("onbehalf"));
        if (obj.has("education"))
            setEducation(obj.getJSONArray("education"));
        if (obj.has("profession"))
            setProfession(obj.getJSONArray("profession"));
        if (obj.has("hasChildren"))
            setHasChildren(obj.getJSONArray("hasChildren"));
        if (obj.has("religiosity"))
            setReligiosity(obj.getJSONArray("religiosity"));
        if (obj.has("converToIslam"))
            setConverToIslam(obj.getJSONArray("converToIslam"));
        if (obj.has("marriagePlan"))
            setMarriagePlan(obj.getJSONArray("marriagePlan"));
        if (obj.has("hijab"))
            setHijab(obj.getJSONArray("hijab"));
        if (obj.has("licences"))
            setLicences(obj.getString("licences"));
        if (obj.has("contactus"))
            setContactus(obj.getString("contactus"));
        if (obj.has("safetytips"))
            setSafetytips(obj.getString("safetytips"));
        if (obj.has("termsofservices"))
            setTermsofservices(obj.getString("termsofservices"));
        if (obj.has("privacypolicy"))
            setPrivacypolicy(obj.getString("privacypolicy"));
        if (obj.has("smokes"))
            setSmokes(obj.getJSONArray("smokes"));
        if (obj.has("howto"))
            setHowto(obj.getString("howto"));
        if (obj.has("eula"))
            setEula(obj.getString("eula"));
    }

    /**
     * Like the other getters, this casts the stored value to the declared type and reflects the
     * last save by any EnumsUtils instance, not a field of this one.
     */
    public JSONArray getProfileType() {
        return (JSONArray) prefsUtils.getFromPrefs("profileType");
    }

    /**
     * Unlike the other setters, this one only writes the store and leaves the profileType field
     * untouched.
     */
    public void setProfileType(JSONArray profileType) {
        prefsUtils.saveToPrefs("profileType", profileType);
    }

    public JSONArray getComplexion() {
        return (JSONArray) prefsUtils.getFromPrefs("complexion");
    }
    public void setComplexion(JSONArray complexion) {
        this.complexion = complexion;
        prefsUtils.saveToPrefs("complexion",complexion);
    }

    public JSONArray getDrinks() {
        return (JSONArray) prefsUtils.getFromPrefs("drinks");
    }

    public void setDrinks(JSONArray drinks) {
        this.drinks = drinks;
        prefsUtils.saveToPrefs("drinks",drinks);
    }

    public JSONArray getReligion() {
        return (JSONArray) prefsUtils.getFromPrefs("religion");
    }

    public void setReligion(JSONArray religion) {
        this.religion = religion;
        prefsUtils.saveToPrefs("religion",religion);
    }

    public JSONArray getBodytype() {
        return (JSONArray) prefsUtils.getFromPrefs("bodytype");
    }

    public void setBodytype(JSONArray bodytype) {
        this.bodytype = bodytype;
        prefsUtils.saveToPrefs("bodytype",bodytype);
    }

    public JSONArray getPrays() {
        return (JSONArray) prefsUtils.getFromPrefs("prays");
    }

    public void setPrays(JSONArray prays) {
        this.prays = prays;
        prefsUtils.saveToPrefs("prays",prays);
    }

    public JSONArray getFoods() {
        return (JSONArray) prefsUtils.getFromPrefs("foods");
    }

    public void setFoods(JSONArray foods) {
        this.foods = foods;
        prefsUtils.saveToPrefs("foods",foods);
    }

    public JSONArray getMaritalStatus() {
        return (JSONArray) prefsUtils.getFromPrefs("maritalStatus");
    }

    public void setMaritalStatus(JSONArray maritalStatus) {
        this.maritalStatus = maritalStatus;
        prefsUtils.saveToPrefs("maritalStatus",maritalStatus);
    }

    public JSONArray getAccountType() {
        return (JSONArray) prefsUtils.getFromPrefs("accountType");
    }

    public void setAccountType(JSONArray accountType) {
        this.accountType = accountType;
        prefsUtils.saveToPrefs("accountType",accountType);
    }

    public JSONArray getEthnicity() {
        return (JSONArray) prefsUtils.getFromPrefs("ethnicity");
    }

    public void setEthnicity(JSONArray ethnicity) {
        this.ethnicity = ethnicity;
        prefsUtils.saveToPrefs("ethnicity",ethnicity);
    }

    public JSONArray getGender() {
        return (JSONArray) prefsUtils.getFromPrefs("gender");
    }

    public void setGender(JSONArray gender) {
        this.gender = gender;
        prefsUtils.saveToPrefs("gender",gender);
    }

    public JSONArray getOnbehalf() {
        return (JSONArray) prefsUtils.getFromPrefs("onbehalf");
    }

    public void setOnbehalf(JSONArray onbehalf) {
        this.onbehalf = onbehalf;
        prefsUtils.saveToPrefs("onbehalf",onbehalf);
    }

    public JSONArray getEducation() {
        return (JSONArray) prefsUtils.getFromPrefs("education");
    }

    public void setEducation(JSONArray education) {
        this.education = education;
        prefsUtils.saveToPrefs("education",education);
    }

    /**
     * Returns the list as stored by setProfession, so its first entry is "Do Not Show" rather than
     * a server value.
     */
    public JSONArray getProfession() {
        return (JSONArray) prefsUtils.getFromPrefs("profession");
    }

    /**
     * The field keeps the list as given, but the store gets a new array that starts with "Do Not
     * Show" followed by each entry as a string. For example, ["Doctor","Teacher"] is stored as
     * ["Do Not Show","Doctor","Teacher"]. An entry that getString cannot read is logged and
     * skipped, so the stored list can be shorter than the input length plus one.
     */
    public void setProfession(JSONArray profession) {
        this.profession = profession;
        JSONArray tempArray = new JSONArray();
        tempArray.put("Do Not Show");
        for (int i = 0; i < profession.length(); i++) {
            try {
                tempArray.put(profession.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prefsUtils.saveToPrefs("profession",tempArray);
    }

    /**
     * Copies the entries into a String array, upper-casing only the first character of each with
     * StringUtils.capitalize, so "never married" becomes "Never married". No entry is skipped
     * here; a JSONException from getString propagates to the caller.
     */
    public String[] arrayToList(JSONArray jsonArray) throws Exception {
        String[] array = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            array[i] = StringUtils.capitalize(jsonArray.getString(i));
        }
        return array;
    }

    public JSONArray getHasChildren() {
        return (JSONArray) prefsUtils.getFromPrefs("hasChildren");
    }

    public void setHasChildren(JSONArray hasChildren) {
        this.hasChildren = hasChildren;
        prefsUtils.saveToPrefs("hasChildren",hasChildren);
    }


    public JSONArray getReligiosity() {
        return (JSONArray) prefsUtils.getFromPrefs("religiosity");
    }

    public void setReligiosity(JSONArray religiosity) {
        this.religiosity = religiosity;
        prefsUtils.saveToPrefs("religiosity",religiosity);
    }

    public JSONArray getConverToIslam() {
        return (JSONArray) prefsUtils.getFromPrefs("converToIslam");
    }

    public void setConverToIslam(JSONArray converToIslam) {
        this.converToIslam = converToIslam;
        prefsUtils.saveToPrefs("converToIslam",converToIslam);
    }

    public JSONArray getMarriagePlan() {
        return (JSONArray) prefsUtils.getFromPrefs("marriagePlan");
    }

    public void setMarriagePlan(JSONArray marriagePlan) {
        this.marriagePlan = marriagePlan;
        prefsUtils.saveToPrefs("marriagePlan",marriagePlan);
    }

    public JSONArray getHijab() {
        return (JSONArray) prefsUtils.getFromPrefs("hijab");
    }

    public void setHijab(JSONArray hijab) {
        this.hijab = hijab;
        prefsUtils.saveToPrefs("hijab",hijab);
    }

    public String getLicences() {
        return (String) prefsUtils.getFromPrefs("licences");
    }

    public void setLicences(String licences) {
        this.licences = licences;
        prefsUtils.saveToPrefs("licences",licences);
    }

    public String getContactus() {
        return (String) prefsUtils.getFromPrefs("contactus");
    }

    public void setContactus(String contactus) {
        this.contactus = contactus;
        prefsUtils.saveToPrefs("contactus",contactus);
    }

    public String getSafetytips() {
        return (String) prefsUtils.getFromPrefs("safetytips");
    }

    public void setSafetytips(String safetytips) {
        this.safetytips = safetytips;
        prefsUtils.saveToPrefs("safetytips",safetytips);
    }

    /**
     * Falls back to a fixed web address when the key was never saved. getPrivacypolicy, getHowto
     * and getEula follow the same pattern, while the other String getters have no default.
     */
    public String getTermsofservices() {
        return prefsUtils.getFromPrefsWithDefault("termsofservices","www.google.com");
    }

    public void setTermsofservices(String termsofservices) {
        this.termsofservices = termsofservices;
        prefsUtils.saveToPrefs("termsofservices",termsofservices);
    }

    public String getPrivacypolicy() {
        return prefsUtils.getFromPrefsWithDefault("privacypolicy","www.google.com");
    }

    public void setPrivacypolicy(String privacypolicy) {
        this.privacypolicy = privacypolicy;
        prefsUtils.saveToPrefs("privacypolicy",privacypolicy);
    }

    public JSONArray getSmokes() {
        return (JSONArray) prefsUtils.getFromPrefs("smokes");
    }

    public void setSmokes(JSONArray smokes) {
        this.smokes = smokes;
        prefsUtils.saveToPrefs("smokes",smokes);
    }

    /**
     * This default carries an https scheme, unlike the defaults in getTermsofservices and
     * getPrivacypolicy.
     */
    public String getHowto() {
        return prefsUtils.getFromPrefsWithDefault("howto","https://www.google.com");
    }

    public void setHowto(String howto) {
        this.howto = howto;
        prefsUtils.saveToPrefs("howto",howto);
    }

    public String getEula() {
        return prefsUtils.getFromPrefsWithDefault("eula","https://www.google.com");
    }

    public void setEula(String eula) {
        this.eula = eula;
        prefsUtils.saveToPrefs("eula",eula);
    }
}
