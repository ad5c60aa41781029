/*
 * Holds a repair's integer id, set once in the constructor and read back through getID.
 */
package ObreTia;

public class Repair
{
  private int id;
  
  //class constructors
  public Repair(int i)
  {
    id=i;
  }
  
  //getters
  public int getID()
  {
    return id;
  }
}
