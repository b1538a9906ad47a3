-- Tables the program and the SrvidData bean use (SQL Server, or H2 in MODE=MSSQLServer).
create table sm_send (id int identity(1,1) primary key, command varchar(1000));
create table Sm_recv (command varchar(1000));
create table SmItems (ItemId int primary key, statname varchar(50));
create table ItemSum (Itemid int, sumdate datetime, gatename varchar(50), MoNum int,
  OrSeccNum int, OrUnkNum int, OrFalNum int, OrSeccFee float, OrUnkFee float, OrFalFee float,
  MnSeccNum int, MnUnkNum int, MnFalNum int, MnSeccFee float, MnUnkFee float, MnFalFee float,
  FreeSeccNum int, FreeUnkNum int, FreeFalNum int, SrvFee float, CurUserNum int, CurDzNum int, CurQxdzNum int);
