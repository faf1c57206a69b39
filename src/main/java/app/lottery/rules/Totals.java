/*
 * Holds the signed-in account's profile, status flags and money strings as plain fields behind
 * getters and setters, and only two members reach outside the object. setLocked copies its value
 * into RmsSettings as well as into the field, while isValid answers from RmsSettings instead of
 * any field here, so isValid can differ from isLocked and follows shared settings state.
 * isPhoneBound is the only derived value, worked out from the mobile string. A run of setters at
 * the end takes login reply values and keeps none of them.
 */
package app.lottery.rules;

import app.rms.RmsSettings;

/**
 * The logged-in user's account details. Money amounts are kept as preformatted strings, so no
 * arithmetic or rounding happens here; callers supply already formatted values.
 */
public class Totals {
   private String code;
   private String total;
   private String tax;
   private String subtotal;
   private String balance;
   private boolean visible;
   private boolean locked;
   private boolean balanceStale;
   private boolean overdue;
   private boolean cancelled;
   private boolean mobileBindPending;
   private boolean refunded;
   private boolean identityVerified;
   private String userName;
   
   /**
    * Kept as a string like the money amounts, so a count is stored and returned as given with no
    * parsing.
    */
   private String unreadCount;
   private String mobile;
   private String realName;
   private String idNumber;
   private String nickname;
   
   /**
    * Starts every string field at "" or "0.00" rather than null, so no getter returns null until a
    * setter stores one, and isPhoneBound is false on a fresh object. locked keeps its default
    * false and nothing is passed to RmsSettings here.
    */
   public Totals() {
      this.userName = "";
      this.code = "";
      this.nickname = "";
      this.unreadCount = "";
      this.mobile = "";
      this.idNumber = "";
      this.balance = "";
      this.realName = "";
      
      this.overdue = false;
      this.cancelled = false;
      this.balanceStale = false;
      this.refunded = false;
      this.mobileBindPending = false;
      this.identityVerified = false;
      
      this.visible = true;
      // The three amounts start as "0.00" while balance starts as "", so a fresh object shows zero
      // totals beside an empty balance.
      this.subtotal = "0.00";
      this.total = "0.00";
      this.tax = "0.00";
   }
   
   public String getCode() {
      return( code );
   }
   
   public String getTotal() {
      return( total );
   }

   public String getBalance() {
      return( balance );
   }
   
   public String getSubtotal() {
      return( subtotal );
   }
   
   public String getUserName() {
      return( userName );
   }
   
   public String getMobile() {
      return( this.mobile );
   }
   
   public String getRealName() {
      return( this.realName );
   }
   
   public String getUnreadCount() {
      return( this.unreadCount );
   }

   public String getIdNumber() {
      return( this.idNumber );
   }
   
   public String getTax() {
      return( tax );
   }
   
   public String getNickname() {
      return( this.nickname );
   }
   
   public boolean isVisible() {
      return( visible );
   }
   
   public boolean isValid() {
      // Reads the flag held by RmsSettings rather than the locked field, so the result reflects
      // the last setLocked call made on any Totals object, or whatever else set that flag.
      return( RmsSettings.isFlag() );
   }

   public boolean isBalanceStale() {
      return( this.balanceStale );
   }
   
   public boolean isMobileBindPending() {
      return( this.mobileBindPending );
   }
   
   public boolean isRefunded() {
      return( this.refunded );
   }
   
   public boolean isLocked() {
      return( this.locked );
   }

   public boolean isOverdue() {
      return( this.overdue );
   }
   
   public boolean isIdentityVerified() {
      return( this.identityVerified );
   }
   
   /**
    * Nothing stores a bound flag, so a phone counts as bound when a mobile number is known.
    */
   public boolean isPhoneBound() {
      // A null mobile also counts as bound, because "".equals(null) is false; after
      // setMobile(null) this returns true.
      return( !"".equals( this.mobile ) );
   }
   
   public void setCode( String code ) {
      this.code = code;
   }

   public void setVisible( boolean visible ) {
      this.visible = visible;
   }
   
   public void setTotal( String total ) {
      this.total = total;
   }
   
   public void setTax( String tax ) {
      this.tax = tax;
   }
   
   public void setSubtotal( String subtotal ) {
      this.subtotal = subtotal;
   }
   
   public void setLocked( boolean locked ) {
      this.locked = locked;
      // Passing the value on lets isValid see the lock change through the shared RmsSettings flag,
      // while isLocked still reads only this object's field.
      RmsSettings.setFlag( locked );
   }
   
   public void setUserName( String userName ) {
      this.userName = userName;
   }
   
   public void setBalanceStale( boolean balanceStale ) {
      this.balanceStale = balanceStale;
   }
   
   public void setMobileBindPending( boolean mobileBindPending ) {
      this.mobileBindPending = mobileBindPending;
   }

   public void setRefunded( boolean refunded ) {
      this.refunded = refunded;
   }

   public void setOverdue( boolean overdue ) {
      this.overdue = overdue;
   }
   
   public void setCancelled( boolean cancelled ) {
      this.cancelled = cancelled;
   }
   
   public void setIdentityVerified( boolean identityVerified ) {
      this.identityVerified = identityVerified;
   }
   
   public void setMobile( String mobile ) {
      this.mobile = mobile;
   }
   
   public void setRealName( String realName ) {
      this.realName = realName;
   }
   
   public void setUnreadCount( String unreadCount ) {
      this.unreadCount = unreadCount;
   }
   
   public void setIdNumber( String idNumber ) {
      this.idNumber = idNumber;
   }
   
   public void setBalance( String balance ) {
      this.balance = balance;
   }
   
   public void setNickname( String nickname ) {
      this.nickname = nickname;
   }
   
   // The login reply values below are accepted but not kept, since nothing reads them.
   public void setUserType( String userType ) {
   }
   
   public void setExtraInfo( String extraInfo ) {
   }
   
   public void setPrizeRule( String prizeRule ) {
   }
   
   public void setNeedBindMobile( boolean needBindMobile ) {
   }
   
   public void setShowMilliTerminal( boolean show ) {
   }
   
   public void setShowPersonal( boolean show ) {
   }
   
   public void setShowTradePwdVerify( boolean show ) {
   }
   
   public void setShowPurse( boolean show ) {
   }
   
   public void setShowTransferToFriend( boolean show ) {
   }
}
