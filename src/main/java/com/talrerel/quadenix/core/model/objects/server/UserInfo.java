/*
 * Immutable record of a user session's settings: user and secondary ids, autolog value, language,
 * preview mode, an optional external server, store and site codes, and a flag for displaying the
 * sales coefficient. equals, hashCode and compareTo each cover every field, so objects that are
 * equal compare as 0 and hash alike. The external server is built from its raw value plus the
 * credentials only when that raw value is present.
 */
package com.talrerel.quadenix.core.model.objects.server;

import app.util.DateUtils;

public class UserInfo implements Comparable<UserInfo>{
    public final String userId, secondaryUserId, autolog, languageCode;
    public final boolean isPreviewModeEnabled;
    public final ExternalServer externalServer;
    public final String storeCode, siteCode;
    public final boolean displaySalesCoefficient;

    public UserInfo(
            final String user_id,
            final String device_id,
            final String autolog,
            final String language_code,
            final boolean isPreviewModeEnabled,
            final String raw_external_server,
            final String login,
            final String password,
            final String storeCode,
            final String siteCode,
            final boolean displaySalesCoefficient
    ) {
        this.userId = user_id;
        // The device id parameter is stored as the secondary user id.
        this.secondaryUserId = device_id;
        this.autolog = autolog;
        this.languageCode = language_code;
        this.isPreviewModeEnabled = isPreviewModeEnabled;
        // Without a raw server value, login and password are dropped and externalServer stays
        // null.
        if (raw_external_server != null) {
            this.externalServer = new ExternalServer(raw_external_server, login, password);
        } else {
            this.externalServer = null;
        }
        this.storeCode  = storeCode;
        this.siteCode  = siteCode;
        this.displaySalesCoefficient = displaySalesCoefficient;
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires exactly the same class, so an instance of a subclass is never equal to a
        // UserInfo.
        if (obj == null || obj.getClass() != this.getClass()) {return false;}
        final UserInfo other = (UserInfo)obj;

        if (!DateUtils.equalsNullable(this.userId, other.userId)) {return false;}
        if (!DateUtils.equalsNullable(this.secondaryUserId, other.secondaryUserId)) {return false;}
        if (!DateUtils.equalsNullable(this.autolog, other.autolog)) {return false;}
        if (!DateUtils.equalsNullable(this.languageCode, other.languageCode)) {return false;}
        if (!DateUtils.equalsNullable(this.externalServer, other.externalServer)) {return false;}
        if (!DateUtils.equalsNullable(this.storeCode, other.storeCode)) {return false;}
        if (!DateUtils.equalsNullable(this.siteCode, other.siteCode)) {return false;}
        // The boolean fields are boxed to go through the nullable helper; they are never null
        // themselves.
        if (!DateUtils.equalsNullable(this.displaySalesCoefficient, other.displaySalesCoefficient)) {return false;}
        if (!DateUtils.equalsNullable(this.isPreviewModeEnabled, other.isPreviewModeEnabled)) {return false;}

        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode = DateUtils.combineHash(hashCode, userId);
        hashCode = DateUtils.combineHash(hashCode, secondaryUserId);
        hashCode = DateUtils.combineHash(hashCode, autolog);
        hashCode = DateUtils.combineHash(hashCode, languageCode);
        hashCode = DateUtils.combineHash(hashCode, externalServer);
        hashCode = DateUtils.combineHash(hashCode, storeCode);
        hashCode = DateUtils.combineHash(hashCode, siteCode);
        hashCode = DateUtils.combineHash(hashCode, displaySalesCoefficient);
        hashCode = DateUtils.combineHash(hashCode, isPreviewModeEnabled);
        return hashCode;
    }

    @Override
    public int compareTo(final UserInfo o) {
        // Orders by user id first, and each following field breaks remaining ties in turn. Strings
        // and nullable values go through DateUtils helpers, and the two booleans come last, with
        // preview mode checked before sales coefficient.
        int delta = DateUtils.compareStrings(this.userId, o.userId);
        if (delta == 0) {delta = DateUtils.compareStrings(this.secondaryUserId, o.secondaryUserId);}
        if (delta == 0) {delta = DateUtils.compareStrings(this.autolog, o.autolog);}
        if (delta == 0) {delta = DateUtils.compareStrings(this.languageCode, o.languageCode);}
        if (delta == 0) {delta = DateUtils.compareNullable(this.externalServer, o.externalServer);}
        if (delta == 0) {delta = DateUtils.compareStrings(this.storeCode, o.storeCode);}
        if (delta == 0) {delta = DateUtils.compareStrings(this.siteCode, o.siteCode);}
        if (delta == 0) {delta = DateUtils.compareNullable(this.isPreviewModeEnabled, o.isPreviewModeEnabled);}
        if (delta == 0) {delta = DateUtils.compareNullable(this.displaySalesCoefficient, o.displaySalesCoefficient);}
        return delta;
    }
}
