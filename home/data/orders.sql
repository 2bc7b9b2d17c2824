-- The sample orders table of the Table listener channel tablein (made once, with two new orders).
CREATE TABLE IF NOT EXISTS ORDERS (ID INT PRIMARY KEY, ITEM VARCHAR(40), QTY INT, DONE INT DEFAULT 0)
  AS SELECT * FROM (VALUES (1, 'bolt', 10, 0), (2, 'nut', 20, 0));
