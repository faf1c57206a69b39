package app.lottery.rules;

/**
 * One bet of a group-buy order. Stake and betCount start at 0 and the strings stay null until
 * they are set.
 */
public class TextStyle {
   public String selection;
   public String description;
   public String gameCode;
   public String issue;
   public int stake;
   public int betCount;
   
   /**
    * Sets both numbers to 0 so an entry with none set adds nothing to the order's totals rather
    * than an arbitrary amount.
    */
   public TextStyle() {
      this.stake = 0;
      this.betCount = 0;
   }
   
   public String getSelection() {
      return( this.selection );
   }

   public String getDescription() {
      return( this.description );
   }

   public String getGameCode() {
      return( this.gameCode );
   }

   public String getIssue() {
      return( this.issue );
   }

   public int getStake() {
      return( this.stake );
   }

   public int getBetCount() {
      return( this.betCount );
   }
   
   public void setSelection( String selection ) {
      this.selection = selection;
   }
   
   public void setDescription( String description ) {
      this.description = description;
   }
   
   public void setGameCode( String gameCode ) {
      this.gameCode = gameCode;
   }
   
   public void setIssue( String issue ) {
      this.issue = issue;
   }
   
   public void setStake( int stake ) {
      this.stake = stake;
   }
   
   public void setBetCount( int betCount ) {
      this.betCount = betCount;
   }
}
