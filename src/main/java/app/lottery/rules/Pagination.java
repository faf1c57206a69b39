package app.lottery.rules;

public class Pagination {
   public int columns;
   public int rowCount;
   public int cursor;
   public String label;
   public int total;
   public int buffer[];
   public boolean enabled;
   public int maxPicks;
   public int minPicks;
   public int ballType;
   public String title;
   
   /**
    * Builds a buffer of total zeroed slots. Its length is fixed here, and a negative total throws
    * NegativeArraySizeException.
    */
   public Pagination( int total ) {
      int i;
      
      this.cursor = 0;
      this.enabled = true;
      this.total = 0;
      this.total = total;
      buffer = new int[ this.total ];
      for( i = 0; i < this.total; i++ ) {
         buffer[ i ] = 0;   
      }
   }
   
   public int getColumns() {
      return( this.columns );
   }

   public int getRowCount() {
      return( this.rowCount );
   }

   public int getCursor() {
      return( this.cursor );
   }
   
   public String getLabel() {
      return( label );
   }
   
   public int getTotal() {
      return( this.total );
   }
   
   public int[] getBuffer() {
      return( this.buffer );
   }
   
   public int getMaxPicks() {
      return( this.maxPicks );
   }
   
   public int getMinPicks() {
      return( this.minPicks );
   }
   
   public int getBallType() {
      return( this.ballType );
   }
   
   public String getTitle() {
      return( this.title );
   }
   
   public boolean isEnabled() {
      return( this.enabled );   
   }
   
   /**
    * Rounds the row count up so a partial last row still counts, e.g. total 25 with columns 10
    * gives 3 rows and total 20 gives 2. A columns of 0 throws ArithmeticException before any
    * field changes.
    */
   public void setColumns( int columns ) {
      if( total % columns == 0 ) {
         rowCount = ( total / columns );
      } else { 
         rowCount = ( total / columns ) + 1;
      }  
      this.columns = columns;
   }
   
   public void setCursor( int cursor ) {
      this.cursor = cursor;
   }

   public void setEnabled( boolean enabled ) {
      this.enabled = enabled;
   }
   
   public void setLabel( String label ) {
      this.label = label;
   }
   
   /**
    * Only the field changes. rowCount keeps the value from the last setColumns call and the
    * buffer keeps its built length.
    */
   public void setTotal( int total ) {
      this.total = total;
   }
      
   /**
    * Zeroes the first total slots and assumes total is no larger than the buffer length.
    */
   public void clearBuffer() {
      int i;
      
      for( i = 0; i < total; i++ ) {
         buffer[ i ] = 0;
      }
   }
   
   public void setMaxPicks( int maxPicks ) {
      this.maxPicks = maxPicks;
   }

   public void setMinPicks( int minPicks ) {
      this.minPicks = minPicks;
   }
   
   public void setBallType( int ballType ) {
      this.ballType = ballType;
   }

   public void setTitle( String title ) {
      this.title = title;
   }
}
