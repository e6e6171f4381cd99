select id from user_ where 1=1<%if(name){%> and name = @name<%}%> and type = @type
