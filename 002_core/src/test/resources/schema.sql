CREATE TABLE t_item (id BIGINT PRIMARY KEY, item_name VARCHAR(32), score INT);
INSERT INTO t_item VALUES (1, 'apple', 10), (2, 'banana', 20), (3, 'cherry', 30), (4, 'apricot', 20), (5, 'date', 50);
