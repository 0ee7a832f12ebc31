/*
 * Plain holder for one scored Arte video: id, score with explanation text, and per-language URLs
 * and titles.
 */
package dfki.km.tweekreco.arte;

public class ArteResult
{
  public String arte_id;
  public float  score               = 0;
  public String explanationString;
  public String url_de;
  public String url_fr;
  public String title_de;
  public String title_fr;
}
