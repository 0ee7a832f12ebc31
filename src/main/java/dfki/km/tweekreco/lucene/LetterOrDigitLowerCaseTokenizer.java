/*
 * Splits text into maximal runs of letters or digits; CharTokenizer asks isTokenChar where tokens
 * end and passes each kept character through normalize, which lower-cases it.
 */
package dfki.km.tweekreco.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.Version;

/**
 * Tokens are the runs of letters or digits, lower-cased.
 */
public class LetterOrDigitLowerCaseTokenizer extends CharTokenizer
{
	public LetterOrDigitLowerCaseTokenizer(Version matchVersion, Reader input)
	{
		super(matchVersion, input);
	}

	@Override
	protected boolean isTokenChar(int c)
	{
		return Character.isLetterOrDigit(c);
	}

	@Override
	protected int normalize(int c)
	{
		return Character.toLowerCase(c);
	}
}
