/*
 * Holds one repair's detail record (repair id, start date, declared, found and done text, price)
 * and builds the SQL and prepared statements that insert, select and update its row in the details
 * table. Each query has a method that returns the SQL text, and that text is passed to the
 * matching prepare method, which binds this object's fields to the ? placeholders in order. Text
 * given to the setters and text constructors is stored upper-cased. An update lists only the
 * columns whose values differ from another Details.
 */
package ObreTia;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Details implements Serializable
{
  private int rep_id;
  private String start;
  private String declared;
  private String found;
  private String done;
  private BigDecimal price;
  
  //class constructors
  public Details(Repair r, String dec)
  {
    rep_id = r.getID();
    start="";
    declared=dec.toUpperCase();
    found="";
    done="";
  }
  
  /**
   * Reads every row of the result, so the fields end up holding the last row's values; with no
   * rows they stay null, zero for the id.
   */
  public Details(ResultSet r) throws SQLException
  {
    while(r.next())
      {
        rep_id = r.getInt(1);
        start = r.getString(2);
        declared = r.getString(3);
        found = r.getString(4);
        done = r.getString(5);
        price = r.getBigDecimal(6);
      }
  }
  
  /**
   * Sets only the id; the text fields stay null until checkUpdate replaces them with empty
   * strings.
   */
  public Details(int r)
  {
    this.rep_id=r;
  }
  
  public Details(int repId, String startDate, String declaredText,
        String foundText, String doneText)
  {
    this.rep_id = repId;
    this.start=startDate;
    this.declared = declaredText.toUpperCase();
    this.found = foundText.toUpperCase();
    this.done = doneText.toUpperCase();
  }
  
  //setters
  public void setDeclared(String d)
  {
    declared=d.toUpperCase();
  }
  
  public void setFound(String f)
  {
    found=f.toUpperCase();
  }
  
  public void setDone(String d)
  {
    done=d.toUpperCase();
  }
  
  //getters
  public String getDateStart()
  {
    return start;
  }
  
  public String getDeclared()
  {
    return declared;
  }
  
  public String getFound()
  {
    return found;
  }
  
  public String getDone()
  {
    return done;
  }
  
  public BigDecimal getPrice()
  {
    return price;
  }
  
  //insert
  public String insert()
  {
    StringBuilder q = new StringBuilder("INSERT INTO ");
    q.append("details(rep_id, declared)");
    q.append(" VALUES (");
    q.append("?, ?);");
    return new String(q);
  }
  
  /**
   * Binds rep_id to the first placeholder and declared to the second, matching the column order in
   * insert(). The statement is closed if binding fails.
   */
  public PreparedStatement prepareInsert(String sql, Connection connection) throws SQLException
  {
    PreparedStatement q = null;
    try
    {
      //Create the prepared statement for an explicit insert.
      q = connection.prepareStatement(sql);
      q.setInt(1, rep_id);
      q.setString(2, declared);
      return q;
    } catch (SQLException e) 
    { if (q != null) q.close(); throw e; }
  }
  
  //select
  public String select()
  {
    StringBuilder q = new StringBuilder("SELECT * FROM ");
    q.append("details");
    q.append(" WHERE ");
    q.append("rep_id = ?;");
    return new String(q);
  }
  
  public PreparedStatement prepareSelect(String sql, Connection connection) throws SQLException
  {
    PreparedStatement q = null;
    try
    {
      q = connection.prepareStatement(sql);
      q.setInt(1, rep_id);
      return q;
    } catch (SQLException e) 
    { if (q != null) q.close(); throw e; }
  }
  
  /**
   * Wraps the Details built from the whole result set in a one-element list. Returns null instead
   * if reading the rows throws.
   */
  public static ArrayList<Object> searchResults(ResultSet s)
  {
    ArrayList<Object> ret = new ArrayList<>();
    try
    {
      ret.add(new Details(s));
      return ret;
    } catch (SQLException e) {}
    return null;
  }
  
  
  
  //update
  public String update(Details d)
  {
    String change = checkUpdate(d);
    if (change != null)
    {
      StringBuilder ret = new StringBuilder("UPDATE ");
      ret.append("details");
      ret.append(" SET ");
      ret.append(change);
      ret.append(" WHERE ");
      ret.append("rep_id = ?;");
      return new String(ret);
    } else return null;
  }
  
  /**
   * Builds a comma-separated SET list in the order date_start, declared, found, done. For example,
   * if only found and done differ, the result is "found = ?, done = ?". Null fields on this object
   * are first turned into empty strings, so they differ from any non-empty value in d.
   */
  private String checkUpdate(Details d)
  { 
    boolean isFirst=true;
    StringBuilder ret = new StringBuilder();
    if (this.start == null) this.start = "";
    if (!this.start.equals(d.start))
    {
      ret.append("date_start = ?");
      isFirst=false;
    }
    if (this.declared == null) this.declared = "";
    if (!this.declared.equals(d.declared))
    {
      if (!isFirst) ret.append(", ");
      ret.append("declared = ?");
      isFirst=false;
    }
    if (this.found == null) this.found = "";
    if (!this.found.equals(d.found))
    {
      if (!isFirst) ret.append(", ");
      ret.append("found = ?");
      isFirst = false;
    }
    if (this.done == null) this.done = "";
    if (!this.done.equals(d.done))
    {
      if (!isFirst) ret.append(", ");
      ret.append("done = ?");
      isFirst = false;
    }
    if (!isFirst) return new String(ret);
    else return null;
  }

    /**
     * Binds this object's values to the columns named in s, in the same order as checkUpdate, then
     * puts rep_id last. For "found = ?, done = ?", found goes to parameter 1, done to 2 and rep_id
     * to 3.
     */
    public PreparedStatement prepareUpdate(String s, Connection c) throws SQLException
    {
      int set = 1;
      PreparedStatement q = null;
      try
      {
        q = c.prepareStatement(s);
        if (s.contains(" date_start "))
        {
          q.setString(set, this.start);
          set++;
        }
        if (s.contains("declared"))
        {
          q.setString(set, this.declared);
          set++;
        }
        if (s.contains("found"))
        {
          q.setString(set, this.found);
          set++;
        }
        if (s.contains("done"))
       {
          q.setString(set, this.done);
          set++;
        }
        // A set value still at 1 means no column name matched, so no statement is returned.
        if (set == 1) return null;
        q.setInt(set, this.rep_id);
        return q;
     } catch (SQLException e) { if (q != null) q.close(); throw e; }
    }
}
