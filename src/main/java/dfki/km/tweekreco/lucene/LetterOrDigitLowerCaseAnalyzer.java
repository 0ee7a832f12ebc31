/*
 * Lucene analyzer that tokenizes every field the same way, using LetterOrDigitLowerCaseTokenizer
 * alone with no added filters.
 */
package dfki.km.tweekreco.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.util.Version;

public class LetterOrDigitLowerCaseAnalyzer extends Analyzer
{

	@Override
    protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
        // fieldName is ignored, so all fields get the same tokenizer, built against
        // Version.LUCENE_CURRENT.
        return new TokenStreamComponents(new LetterOrDigitLowerCaseTokenizer(Version.LUCENE_CURRENT, reader));        
    }

}
