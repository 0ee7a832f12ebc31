/*
 * Plain holder for one scored Arte video with more fields than ArteResult: both descriptions,
 * episode and collection details, tag, per-language themes, credits, concert keywords and genres,
 * entity labels and category. Score starts at 0.
 */
package dfki.km.tweekreco.arte;

public class ArteResultFull
{
  public String arte_id;
  public String title_de;
  public String title_fr;
  public String url_de;
  public String url_fr;
  public float  score               = 0;
  public String explanationString;
  public String shortDesc;
  public String longDesc;
  public String episodeNumber;
  public String episodeTitle;
  public String collectionName;
  public String tag;
  public String theme_de;
  public String theme_fr;
  public String music;
  public String screenplay;
  public String cast;
  public String concertKeywords;
  public String concertGenres;
  public String author;
  public String director;
  public String entityLabels;
  public String category;
}
