-- The collaborative filtering tables that HybridRecoTool.recommendCFBased reads (database tweek_cf).
-- items: the rated entities; recommendations: for an item, a similar item and how similar it is.
CREATE TABLE IF NOT EXISTS items (
  id INT NOT NULL PRIMARY KEY,
  freebase_id VARCHAR(255) NOT NULL,
  facebook_category VARCHAR(255),
  ner_wildcard VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS recommendations (
  item_id INT NOT NULL,
  similar_item_id INT NOT NULL,
  similarity_value FLOAT NOT NULL
);
