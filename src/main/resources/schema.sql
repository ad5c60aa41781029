CREATE TABLE details (
  rep_id INT PRIMARY KEY,
  date_start DATE DEFAULT (CURRENT_DATE),
  declared TEXT,
  found TEXT DEFAULT '',
  done TEXT DEFAULT '',
  price DECIMAL(10,2)
);
